/*
 * Runs the jbc plug-in end to end through JbcPluginExample.run over a fixed source folder, with
 * settings given as key/value pairs. It then checks what the plug-in API's SensorContextTester
 * recorded: rule definitions, highlighting, CPD tokens, issues, measures and line hits. The
 * helpers run, key, issues and describe turn each run into sortable "line rule" strings per file,
 * so expectations are plain lists. Two tests start separate JVMs through ProjectJvm, one to
 * compile the sources for a coverage report and one to build a component. Another talks to a
 * coverage receiver over a loopback socket.
 */
package com.fendenor.sonar.plugins.jbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.codecoverage.CoverageReceiver;
import com.fendenor.codecoverage.data.CoverageDataFileHandler;
import com.fendenor.tafj.ProjectJvm;
import com.fendenor.sonar.plugins.languages.JbcLanguage;
import com.fendenor.sonar.plugins.languages.JbcPrecompilerQualityProfile;
import com.fendenor.sonar.plugins.measures.ComputeJbcRatingAverage;
import com.fendenor.sonar.plugins.measures.JbcMetrics;
import com.fendenor.sonar.plugins.rules.JbcRulesDefinition;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.sensor.highlighting.TypeOfText;
import org.sonar.api.batch.sensor.internal.SensorContextTester;
import org.sonar.api.batch.sensor.issue.Issue;
import org.sonar.api.ce.measure.Component;
import org.sonar.api.config.internal.MapSettings;
import org.sonar.api.impl.server.RulesDefinitionContext;
import org.sonar.api.server.profile.BuiltInQualityProfilesDefinition;
import org.sonar.api.server.rule.RulesDefinition;
import org.sonar.api.testfixtures.measure.TestComponent;

/**
 * The jbc plug-in driven through the plug-in API's harness (via JbcPluginExample, which plays the
 * host) on src/test/resources/sonar/jbc: HELLO.b and SUMS.b share a five-line block, SUMS.b has a
 * GOTO after THEN on line 10.
 */
class JbcPluginTest {

    /**
     * Relative to the working directory, so the tests must run from the project root; every run
     * analyses both files in this folder.
     */
    static final Path SOURCES = Paths.get("src/test/resources/sonar/jbc");
    /**
     * Given as text because it is passed as the value of sonar.jbc.custom.check.class.
     */
    static final String EXAMPLE_ANALYZER = "com.fendenor.sonar.plugins.api.example.JbcCustomAnalyzer";

    /**
     * Settings come in key, value pairs: run("a", "1") sets a=1. An odd count makes settings[i +
     * 1] run past the end and throw. Whatever the example prints goes into a buffer that is never
     * read.
     */
    static SensorContextTester run(String... settings) throws IOException {
        MapSettings map = new MapSettings();
        for (int i = 0; i < settings.length; i += 2) {
            map.setProperty(settings[i], settings[i + 1]);
        }
        return JbcPluginExample.run(SOURCES, map, new PrintStream(new ByteArrayOutputStream()));
    }

    /**
     * Component keys in the harness carry the prefix "example:", so key("SUMS.b") gives
     * "example:SUMS.b".
     */
    static String key(String file) {
        return "example:" + file;
    }

    /**
     * Keeps only issues whose primary location is the given file and sorts their strings as text.
     * So "15 custom2" comes before "5 template1-line5", because '1' sorts before '5'.
     */
    static List<String> issues(SensorContextTester context, String file) {
        return context.allIssues().stream().filter(i -> i.primaryLocation().inputComponent().key().equals(key(file)))
                .map(JbcPluginTest::describe).sorted().collect(Collectors.toList());
    }

    static String describe(Issue issue) {
        return issue.primaryLocation().textRange().start().line() + " " + issue.ruleKey().rule();
    }

    @Test
    void definitionsLoad() {
        // A setting of only blanks and commas falls back to the single suffix .b, while a real
        // list keeps its order with the spaces trimmed.
        assertEquals(Arrays.asList(".b"), Arrays.asList(new JbcLanguage(new MapSettings().setProperty("sonar.jbc.file.suffixes", " , ").asConfig()).getFileSuffixes()));
        assertEquals(Arrays.asList(".b", ".jbc"), Arrays.asList(new JbcLanguage(new MapSettings().setProperty("sonar.jbc.file.suffixes", ".b, .jbc").asConfig()).getFileSuffixes()));

        RulesDefinitionContext rulesContext = new RulesDefinitionContext();
        new JbcRulesDefinition().define(rulesContext);
        RulesDefinition.Repository repository = rulesContext.repository("jbc-rules");
        // precompiler rules, their three generic fall-backs and the example analyzer's rules
        for (String rule : new String[] { "gotoStatement", "sameLineStatement", "deepNesting", "precompilerError", "precompilerWarning", "precompilerInfo", "custom1", "custom2" }) {
            // The rule name is the failure message, so a failing rule names itself.
            assertFalse(repository.rule(rule).template(), rule);
        }
        // The precompiler test expects issues of this rule under keys ending in the parameter
        // value, such as forbiddenStatement-RETURN.
        assertEquals("keyword", repository.rule("forbiddenStatement").params().get(0).key());
        assertTrue(repository.rule("template1").template());
        assertTrue(repository.rule("custom1").htmlDescription().contains("first line of every file"));
        assertEquals("BUG", repository.rule("precompilerError").type().name());

        BuiltInQualityProfilesDefinition.Context profiles = new BuiltInQualityProfilesDefinition.Context();
        new JbcPrecompilerQualityProfile().define(profiles);
        // The profile is looked up by language key jbc and by its display name, so renaming either
        // breaks this lookup.
        BuiltInQualityProfilesDefinition.BuiltInQualityProfile profile = profiles.profile("jbc", "JBC precompiler way");
        assertTrue(profile.isDefault());
        List<String> active = profile.rules().stream().map(r -> r.ruleKey()).sorted().collect(Collectors.toList());
        // Compared after sorting, so the profile's own order is free. The custom rules, template1
        // and forbiddenStatement must stay out of the built-in profile.
        assertEquals(Arrays.asList("deepNesting", "gotoStatement", "precompilerError", "precompilerInfo", "precompilerWarning", "sameLineStatement"), active);

        // Compared without sorting, so the order in which getMetrics lists the two metrics is part
        // of the contract.
        assertEquals(Arrays.asList("jbc_rating", "jbc_rating_class"), new JbcMetrics().getMetrics().stream().map(m -> m.key()).collect(Collectors.toList()));
    }

    @Test
    void highlightingMarksKeywordsStringsAndComments() throws IOException {
        SensorContextTester context = run();
        String hello = key("HELLO.b");
        assertTrue(context.highlightingTypeAt(hello, 1, 0).contains(TypeOfText.KEYWORD), "PROGRAM");
        assertTrue(context.highlightingTypeAt(hello, 2, 0).contains(TypeOfText.COMMENT), "* comment line");
        assertTrue(context.highlightingTypeAt(hello, 3, 13).contains(TypeOfText.CONSTANT), "\"World\"");
        assertTrue(context.highlightingTypeAt(hello, 4, 4).contains(TypeOfText.KEYWORD), "CRT");
        assertTrue(context.highlightingTypeAt(hello, 4, 24).contains(TypeOfText.COMMENT), ";* inline comment");
        assertFalse(context.highlightingTypeAt(hello, 3, 4).contains(TypeOfText.KEYWORD), "NAME");
    }

    @Test
    void cpdFindsTheDuplicatedBlockOnlyWhenSwitchedOn() throws IOException {
        SensorContextTester context = run("sonar.jbc.duplication", "true");
        List<InputFile> files = Arrays.asList(context.fileSystem().inputFile(context.fileSystem().predicates().hasFilename("HELLO.b")),
                context.fileSystem().inputFile(context.fileSystem().predicates().hasFilename("SUMS.b")));
        assertEquals(Arrays.asList("HELLO.b lines 8-12 = SUMS.b lines 4-8"), JbcPluginExample.duplications(context, files, 3));
        // code only: the comment line no longer yields tokens
        assertTrue(context.cpdTokens(key("SUMS.b")).stream().anyMatch(l -> l.getStartLine() == 2));
        context = run("sonar.jbc.duplication", "true", "sonar.jbc.duplication.code.only", "true");
        assertFalse(context.cpdTokens(key("SUMS.b")).stream().anyMatch(l -> l.getStartLine() == 2));
        // With duplication off no CPD tokens are saved at all, so the harness returns null rather
        // than an empty list.
        assertNull(run().cpdTokens(key("SUMS.b")));
    }

    @Test
    void exampleAnalyzerIssuesAndRating() throws IOException {
        SensorContextTester context = run("sonar.jbc.custom.check.class", EXAMPLE_ANALYZER);
        // line 1, last line (the file ends with a newline: 15 lines) and the line of the rule made
        // from the template
        assertEquals(Arrays.asList("1 custom1", "15 custom2", "5 template1-line5"), issues(context, "HELLO.b"));
        // Only the range 0 to 1000 is checked, not an exact value, so the rating formula can
        // change without breaking this test.
        Integer rating = context.<Integer>measure(key("HELLO.b"), JbcMetrics.JBC_RATING).value();
        assertTrue(rating >= 0 && rating <= 1000);
        // 7 of the 15 lines count as code.
        assertEquals(7, context.<Integer>measure(key("HELLO.b"), "ncloc").value());

        // Pins the class boundaries: 0 gives 1, 200 is still 2 and 201 already 3, 1000 is still 4
        // and 1001 already 5.
        assertEquals(1, JbcPluginExample.ratingClass(0));
        assertEquals(2, JbcPluginExample.ratingClass(200));
        assertEquals(3, JbcPluginExample.ratingClass(201));
        assertEquals(4, JbcPluginExample.ratingClass(1000));
        assertEquals(5, JbcPluginExample.ratingClass(1001));

        // Without a custom analyzer class the run raises no issue and saves no rating.
        SensorContextTester none = run();
        assertTrue(none.allIssues().isEmpty());
        assertNull(none.measure(key("HELLO.b"), JbcMetrics.JBC_RATING));
    }

    @Test
    void precompilerIssuesTemplateRuleAndLegacySwitch() throws IOException {
        // The first switch enables the precompiler checks; the second also applies them to sources
        // without $PACKAGE, which both files are.
        SensorContextTester context = run("sonar.jbc.precompiler.check", "true", "sonar.jbc.precompiler.check.non.component", "true");
        assertEquals(Arrays.asList("10 gotoStatement", "10 sameLineStatement", "11 forbiddenStatement-RETURN", "13 forbiddenStatement-RETURN"),
                issues(context, "SUMS.b"));
        // SUMS.b has 11 code lines and 1 comment line.
        assertEquals(11, context.<Integer>measure(key("SUMS.b"), "ncloc").value());
        assertEquals(1, context.<Integer>measure(key("SUMS.b"), "comment_lines").value());
        assertNotNull(context.measure(key("SUMS.b"), JbcMetrics.JBC_RATING));

        // sources without $PACKAGE are only measured unless non-component checking is on
        context = run("sonar.jbc.precompiler.check", "true");
        assertTrue(context.allIssues().isEmpty());
        // The measures are still saved: the same ncloc as with non-component checking on.
        assertEquals(11, context.<Integer>measure(key("SUMS.b"), "ncloc").value());
    }

    @Test
    void coverageOfATrunRunReachesTheCoverageSensor(@TempDir Path home) throws Exception {
        // Writes the shipped configuration into the temporary home, which the compile JVM then
        // uses.
        ProjectJvm.shippedConf(home);
        // r[0] is the exit code as text and r[1] the output, which serves as the failure message.
        String[] r = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile", "-mavenbuild", SOURCES.toAbsolutePath().toString());
        assertEquals("0", r[0], r[1]);
        // Runs SUMS with coverage, writes the data as a report and returns the report's path for
        // the coverage setting.
        Path report = JbcPluginExample.coverage(home, "SUMS", home.resolve("CodeCoverageReceiver"));

        SensorContextTester context = run("sonar.jbc.coverage.report", report.toString());
        // A hit count of 1 marks an executed line and 0 an executable line that never ran, while
        // null marks a line with no coverage data.
        assertEquals(1, context.lineHits(key("SUMS.b"), 4));
        assertEquals(0, context.lineHits(key("SUMS.b"), 11), "RETURN after the GOTO");
        assertEquals(1, context.lineHits(key("SUMS.b"), 13));
        assertNull(context.lineHits(key("SUMS.b"), 2), "comment line");
        assertEquals(0, context.lineHits(key("HELLO.b"), 3), "HELLO did not run");
    }

    @Test
    void stoppingAnInstanceEndsItsConnectedRuntimeAndSavesWhatItSent(@TempDir Path home) throws Exception {
        int port;
        // Binding port 0 gets a port the system reports free. The socket is closed at once so the
        // receiver can bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Creates and starts a receiver named live on that port, keeping its data under the home
        // folder.
        CoverageReceiver.invokeReflexion(new String[] { "create", "live", String.valueOf(port), "start" }, home.toString(), 7470, "");
        try (Socket runtime = new Socket(InetAddress.getLoopbackAddress(), port)) {
            DataInputStream in = new DataInputStream(runtime.getInputStream());
            // Consumes the receiver's opening message, an int then a UTF string, before anything
            // is sent.
            in.readInt();
            in.readUTF();
            byte[] frame = "SUMS\t14\t4,13,\n".getBytes();
            DataOutputStream out = new DataOutputStream(runtime.getOutputStream());
            // Frames are length-prefixed: the byte count as an int, then the bytes.
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
            Thread.sleep(300); // the receiver reads the frame; the runtime stays connected
            // The stop command runs while this socket is still open and must return within one
            // second.
            long start = System.nanoTime();
            CoverageReceiver.invokeReflexion(new String[] { "stop", "live" }, home.toString(), 7470, "");
            assertTrue(System.nanoTime() - start < 1_000_000_000L, "stop waits on the connected runtime");
        }
        assertEquals(new HashSet<>(Arrays.asList(4, 13)),
                CoverageDataFileHandler.getloadCoverageData(home.resolve("data/live/coverage.ser").toFile()).get("SUMS").getTouchedLines());
    }

    @Test
    void folderAndProjectGetTheAverageRatingOfTheirChildren() throws IOException {
        // This time the printed output is kept, because the folder and project averages only show
        // up there.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        SensorContextTester context = JbcPluginExample.run(SOURCES, new MapSettings().setProperty("sonar.jbc.custom.check.class", EXAMPLE_ANALYZER),
                new PrintStream(printed));
        // Integer division rounds the average down; ratings of 3 and 4, for instance, give 3.
        int average = (context.<Integer>measure(key("HELLO.b"), JbcMetrics.JBC_RATING).value()
                + context.<Integer>measure(key("SUMS.b"), JbcMetrics.JBC_RATING).value()) / 2;
        // The project line is checked only up to the class arrow, so the class value it prints is
        // not pinned here.
        assertTrue(printed.toString().contains("Folder .: jbc_rating " + average + "\n")
                && printed.toString().contains("Project: jbc_rating " + average + " -> jbc_rating_class "), printed.toString());

        // (1 + 2 + 2) / 3 is 5 / 3, which gives 1.
        assertEquals(1, JbcPluginExample.averageRating(Component.Type.PROJECT, Arrays.asList(1, 2, 2)), "rounded down");
        // No children give 0 rather than a division by zero.
        assertEquals(0, JbcPluginExample.averageRating(Component.Type.DIRECTORY, Arrays.asList()));
        // a file keeps the rating its analysis gave it
        assertNull(JbcPluginExample.compute(new ComputeJbcRatingAverage(), new TestComponent("f", Component.Type.FILE,
                new TestComponent.FileAttributesImpl("jbc", false)), null, Arrays.asList(1, 2)).getMeasure(JbcMetrics.JBC_RATING.key()));
    }

    @Test
    void componentBuildRunsTheComponentsTestsWithCoverage(@TempDir Path tmp) throws Exception {
        // createDirectories returns home/conf, so getParent yields the home folder that is passed
        // to the build.
        Path home = Files.createDirectories(tmp.resolve("home/conf")).getParent();
        // Read from the project's own home/conf folder, again relative to the working directory.
        Files.copy(Paths.get("home/conf/tafj.properties"), home.resolve("conf/tafj.properties"));
        // the builder writes a failing component's log to ../../build from the component folder
        Path from = Paths.get("src/test/resources/sonar/component/Demo_Sums"), to = Files.createDirectories(tmp.resolve("src")).resolve("Demo_Sums");
        // Files.walk visits the root first and each folder before its contents. So copying the
        // root makes the target folder itself (relativize gives "" and resolve returns to), and
        // each parent exists before its children are copied.
        try (Stream<Path> files = Files.walk(from)) {
            // The cast lets the for loop consume the stream's iterator; the try block closes the
            // stream afterwards.
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, to.resolve(from.relativize(p).toString()));
            }
        }
        // in a JVM of its own: the build sets the runtime's settings for the whole JVM
        String[] r = ProjectJvm.run(home, JbcPluginExample.class.getName(), "-Dsonar.jbc.component.build=true", "-Dsonar.jbc.tafj.home=" + home,
                "-Dsonar.jbc.component.project=tafj", tmp.resolve("src").toString());
        // r[0] is the exit code as text, and the output r[1] is the failure message.
        assertEquals("0", r[0], r[1]);
        // The component's single unit test must run and pass with return code 0.
        assertTrue(r[1].contains("1) Demo_Sums") && r[1].contains("[OK] (tuts:1, tests:1, assertions:1)") && r[1].contains("Return code:0"), r[1]);
        // the unit test's run as coverage, the precompiler's issues
        assertTrue(r[1].contains("  5+|     TOTAL = 0") && r[1].contains(" 12-|     RETURN") && r[1].contains(" 14+|     RETURN"), r[1]);
        assertTrue(r[1].contains("issue jbc-rules:gotoStatement line 11"), r[1]);
    }
}
