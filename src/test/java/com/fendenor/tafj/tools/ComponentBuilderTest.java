package com.fendenor.tafj.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.tafj.ProjectJvm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

/**
 * Builds the component folder src/test/resources/component/AV_Calc (a constant, a property kept in
 * a common of an insert, a method implemented by a BASIC subroutine, a table), with AV_Tax (its own
 * insert) beside it, with ComponentBuilder as a user does, on each component parser path, then
 * compiles and runs a BASIC program that uses them (prog/AV.CALC.USE.b), on a copy of the shipped
 * home.
 */
class ComponentBuilderTest {

    private static final Path RESOURCES = Paths.get("src/test/resources/component");

    private static final String NEW_PARSER = "-Dtemn.tafj.compiler.use.old.component.parser=false";

    /** Kept: the H2 server thread of the home's database may still write into it after the test. */
    @TempDir(cleanup = CleanupMode.NEVER)
    Path tmp;

    private Path home(String name) throws IOException {
        Path home = tmp.resolve(name);
        Files.createDirectories(home.resolve("conf"));
        Files.copy(Paths.get("home/conf/tafj.properties"), home.resolve("conf/tafj.properties"));
        return home;
    }

    /** A copy of a component folder under tmp/src (ComponentBuilder writes failure logs to ../../build). */
    private Path component(String relative) throws IOException {
        Path from = RESOURCES.resolve(relative);
        Path to = tmp.resolve("src").resolve(from.getFileName());
        Files.createDirectories(to.getParent());
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, to.resolve(from.relativize(p).toString()));
            }
        }
        return to;
    }

    private String componentBuilderLog(Path home) throws IOException {
        return new String(Files.readAllBytes(home.resolve("log/component_builder.log")), StandardCharsets.UTF_8);
    }

    /**
     * The F.STANDARD.SELECTION record of AV.ITEMS (records/AV.ITEMS.SS), then ComponentBuilder on
     * DIR/... holding AV_Calc and AV_Tax (whose source includes the insert of its own Source/Public),
     * then tcompile and trun of the programs: AV.CALC.USE (part of the component, $PACKAGE: it may
     * write the table) then AV.CALC.READ (another program, $USING). Returns what they printed.
     */
    private String buildAndRun(Path home, String... parserPath) throws Exception {
        String[] ss = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile", "-mavenbuild", RESOURCES.resolve("records").toAbsolutePath().toString());
        assertEquals("0", ss[0], ss[1]);
        ss = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "AV.ITEMS.SS");
        assertEquals("0", ss[0], ss[1]);
        component("AV_Calc");
        component("AV_Tax");
        String[] args = concat(parserPath, tmp.resolve("src") + "/...", "-mavenbuild", "-skiptests");
        String[] build = ProjectJvm.run(home, "com.fendenor.tafj.tools.ComponentBuilder", args);
        assertTrue(build[1].contains("Return code:0"), build[1] + componentBuilderLog(home));
        assertTrue(build[1].matches("(?s).*2\\) AV_Tax +\\.\\.\\. \\[OK\\].*"), build[1]);
        // the API-records step makes the table's record from its STANDARD.SELECTION fields
        assertTrue(build[1].contains("Processing AV.ITEMS") && build[1].contains("Completed. 1 Records"), build[1]);
        String record = new String(Files.readAllBytes(home.resolve("data/java/com/fendenor/t24/api/records/avitems/AvItemsRecord.java")), StandardCharsets.UTF_8);
        assertTrue(record.contains("public TField getQty()") && record.contains("public List<TField> getTags()"), record);
        String[] compile = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile",
                concat(parserPath, "-mavenbuild", RESOURCES.resolve("prog").toAbsolutePath().toString()));
        assertEquals("0", compile[0], compile[1]);
        String out = "";
        for (String program : new String[] {"AV.CALC.USE", "AV.CALC.READ"}) {
            String[] run = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", program);
            assertEquals("0", run[0], run[1]);
            out += run[1];
        }
        return out;
    }

    private static String[] concat(String[] first, String... rest) {
        String[] all = new String[first.length + rest.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(rest, 0, all, first.length, rest.length);
        return all;
    }

    private static void assertUsesTheComponent(String out) {
        assertTrue(out.contains("RATE=7"), out);
        // add(2, 3) then add(5, 10); the routine adds each result to the property's common
        assertTrue(out.contains("ADD=15 TOTAL=20"), out);
        assertTrue(out.contains("READ=PEN/4 ER="), out);
        assertTrue(out.contains("GONE= ER=RECORD NOT FOUND"), out);
        assertTrue(out.contains("ADD=5 TOTAL=5"), out);
        assertTrue(out.contains("READ=BOOK/2 ER="), out);
    }

    @Test
    void dslParserPathBuildsAComponentThatAProgramUses() throws Exception {
        Path home = home("home");
        assertUsesTheComponent(buildAndRun(home));
        // a call whose arguments run on to the next line: the undefined method after it is on line 6
        String[] span = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile", "-mavenbuild", RESOURCES.resolve("span").toAbsolutePath().toString());
        assertTrue(span[1].contains("[6][ERROR]:nothere undefined in AV.Calc"), span[1]);
    }

    @Test
    void grammarParserPathBuildsAComponentThatAProgramUses() throws Exception {
        Path home = home("home");
        assertUsesTheComponent(buildAndRun(home, NEW_PARSER));
        try (Stream<Path> jars = Files.list(home.resolve("data/jars"))) {
            assertFalse(jars.anyMatch(j -> j.getFileName().toString().startsWith("temp")));
        }
    }

    /**
     * ComponentBuilderProcess runs each step in a child JVM of its own; they compile against
     * <home>/lib/TAFJCore.jar, the project's classes (README).
     */
    @Test
    void componentBuilderProcessStartsItsStepsInChildJvms() throws Exception {
        Path comp = component("AV_Calc");
        Path home = home("home");
        Files.createDirectories(home.resolve("lib"));
        assertEquals(0, java.util.spi.ToolProvider.findFirst("jar").get().run(System.out, System.err,
                "cf", home.resolve("lib/TAFJCore.jar").toString(), "-C", "target/classes", "."));
        String[] run = ProjectJvm.run(home, "com.fendenor.tafj.tools.ComponentBuilderProcess",
                "-I", comp.resolve("Source/Public").toString(), comp.toString());
        assertTrue(run[1].contains("ComponentBuilder V. 1.4.0") && run[1].contains(": -processBuild"), run[1]);
        assertTrue(run[1].contains("All good !") && run[1].contains("Return code:0"), run[1]);
    }

    @Test
    void misspelledKeywordIsReportedWithTheComponentsFileAndLine() throws Exception {
        Path comp = component("bad/AV_Bad");
        for (String[] parserPath : new String[][] {{}, {NEW_PARSER}}) {
            Path home = home("home" + parserPath.length);
            String[] build = ProjectJvm.run(home, "com.fendenor.tafj.tools.ComponentBuilder",
                    concat(parserPath, comp.toString(), "-mavenbuild", "-skiptests"));
            assertTrue(build[1].contains("Return code:1"), build[1]);
            String log = componentBuilderLog(home);
            assertTrue(log.contains("AV.Bad.component") && log.contains("line 4"), log);
            assertFalse(log.contains("temp"), log);
        }
    }
}
