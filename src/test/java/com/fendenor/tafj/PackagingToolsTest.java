/*
 * Runs each packaging, update and documentation tool in its own JVM through the java helper, which
 * starts the test's own classpath (or a jar given with -jar) in a chosen working folder and
 * returns the exit code with the merged output. A static home is compiled once before all tests by
 * tcompile -mavenbuild on the resource components; the javadoc, merger and graph tests read the
 * jars it writes under home/data/jars, so they rely on that setup having passed. The other tests
 * build their inputs in a per-test temporary folder with the jar and tarEntry helpers, then check
 * the exit code and the files the tool leaves behind. The home helper gives a tool's tafj.home the
 * shipped conf/tafj.properties.
 */
package com.fendenor.tafj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.tafj.util.JarUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The packaging, update and documentation tools as a user starts them (each its own JVM): EarfileBuilder,
 * PrepareUpdates, MakeUpdate with Updater, Version, T24Updater, the javadoc jars tcompile writes for published
 * components (their Main, WebSiteGenerator, JavadocMerger) and GraphWizGenerator on tcompile's jars.
 */
public class PackagingToolsTest {

    /**
     * Resolved against the test JVM's working directory; because the child JVMs run in other
     * folders, paths built from it are made absolute before they are passed on, as in
     * compileComponents.
     */
    private static final Path RES = Paths.get("src/test/resources/packaging");

    /**
     * An instance field, so JUnit gives each test a fresh, empty folder and the tests cannot see
     * each other's files.
     */
    @TempDir
    Path tmp;

    /** A home compiled once from the components under packaging/components. */
    @TempDir
    static Path compiled;

    /**
     * Runs once before any test; if tcompile exits with anything but "0", its output becomes the
     * failure message and every test fails with it.
     */
    @BeforeAll
    static void compileComponents() throws Exception {
        // The -D option comes before the main class so it sets a JVM property; java adds -cp ahead
        // of it because the first argument is not -jar.
        String[] r = java(compiled, Collections.emptyMap(), "-Dtafj.home=" + home(compiled.resolve("home")),
                "com.fendenor.tafj.compiler.tcompile", "-mavenbuild", RES.resolve("components").toAbsolutePath().toString());
        assertEquals("0", r[0], r[1]);
    }

    @Test
    public void earfileBuilderPacksTheJarsAndTheDescriptorsItWrites() throws Exception {
        // The nested sub folder checks that a jar keeps its path below the source folder inside
        // APP-INF/lib.
        Path src = Files.createDirectories(tmp.resolve("src/sub"));
        jar(tmp.resolve("src/a.jar"), "x.txt", "a");
        jar(src.resolve("b.jar"), "x.txt", "b");
        // A file that is not a jar; the entry list at 74 shows it is left out of the ear.
        Files.write(tmp.resolve("src/readme.txt"), "not a jar".getBytes());
        Path out = Files.createDirectories(tmp.resolve("out"));

        // The first item of -name names the ear and the second becomes the manifest's
        // Specification-Version (checked at 81); -dep name,version becomes the library name and
        // specification version in weblogic-application.xml.
        String[] r = java(tmp, Collections.emptyMap(), "com.fendenor.tafj.EarfileBuilder", "-name", "MyApp,1.2,1.3",
                "-source", tmp.resolve("src").toString(), "-dest", out.toString(), "-dep", "LibA,2.0");
        assertEquals("0", r[0], r[1]);
        // The ear must be the only file written to the destination.
        assertEquals(Arrays.asList("MyApp.ear"), list(out));
        try (JarFile ear = new JarFile(out.resolve("MyApp.ear").toFile())) {
            // The entries helper sorts the names, so this list is in alphabetical order rather
            // than the order the tool wrote them.
            assertEquals(Arrays.asList("APP-INF/lib/a.jar", "APP-INF/lib/sub/b.jar", "META-INF/MANIFEST.MF",
                    "META-INF/application.xml", "META-INF/weblogic-application.xml"), entries(ear));
            String application = read(ear, "META-INF/application.xml");
            assertTrue(application.contains("<java>APP-INF/lib/a.jar</java>") && application.contains("<java>APP-INF/lib/sub/b.jar</java>"), application);
            String weblogic = read(ear, "META-INF/weblogic-application.xml");
            assertTrue(weblogic.contains("<wls:library-name>LibA</wls:library-name>")
                    && weblogic.contains("<wls:specification-version>2.0</wls:specification-version>"), weblogic);
            assertTrue(read(ear, "META-INF/MANIFEST.MF").contains("Specification-Version: 1.2"));
        }

        // the destination must not be one of the sources
        r = java(tmp, Collections.emptyMap(), "com.fendenor.tafj.EarfileBuilder", "-name", "Other",
                "-source", out.toString(), "-dest", out.toString());
        // Using one folder as both source and destination must end with a non-zero exit and the
        // message in the merged output.
        assertNotEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("Source/Destination folders cannot be same"), r[1]);
    }

    @Test
    public void earfileBuilderStoresTheJarOfADottedFolderUnderItsModulePath() throws Exception {
        // A folder name containing a dot, which must still be kept as a folder in the stored path
        // rather than dropped or split.
        jar(Files.createDirectories(tmp.resolve("src/v1.2")).resolve("c.jar"), "x.txt", "c");
        Path out = Files.createDirectories(tmp.resolve("out"));

        String[] r = java(tmp, Collections.emptyMap(), "com.fendenor.tafj.EarfileBuilder", "-name", "MyApp",
                "-source", tmp.resolve("src").toString(), "-dest", out.toString());
        assertEquals("0", r[0], r[1]);
        try (JarFile ear = new JarFile(out.resolve("MyApp.ear").toFile())) {
            assertTrue(entries(ear).contains("APP-INF/lib/v1.2/c.jar"), entries(ear).toString());
        }
    }

    @Test
    public void prepareUpdatesCompilesThePatchSourcesIntoTheComponentJar() throws Exception {
        Path home = home(tmp.resolve("home"));
        // tcompile run without -mavenbuild compiles against <home>/lib/TAFJCore.jar
        Files.createDirectories(home.resolve("lib"));
        // The project's own compiled classes, packed into TAFJCore.jar under the home; this needs
        // the main build to have run before the tests.
        Path classes = Paths.get("target/classes");
        try (JarOutputStream core = new JarOutputStream(new FileOutputStream(home.resolve("lib/TAFJCore.jar").toFile()));
                Stream<Path> files = Files.walk(classes)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names must use '/' whatever the platform's file separator is.
                core.putNextEntry(new JarEntry(classes.relativize(f).toString().replace(File.separatorChar, '/')));
                Files.copy(f, core);
            }
        }
        // The tar holds one folder named after the patch number with a .SOURCE suffix.
        String folder = "R20_TEST_01.SOURCE/";
        try (TarOutputStream tar = new TarOutputStream(new FileOutputStream(tmp.resolve("patch.tar").toFile()))) {
            tarEntry(tar, folder + "HELLO.UPD.b", Files.readAllBytes(RES.resolve("patch/HELLO.UPD.b")));
            tarEntry(tar, folder + "SUB.UPD.b", Files.readAllBytes(RES.resolve("patch/SUB.UPD.b")));
            // This list names I_MY.INSERT but not I_OTHER.INSERT, and only the listed insert is
            // expected in the patch jar at 132.
            tarEntry(tar, folder + "R20_TEST_01", "1\n2\n3\n4\nI_MY.INSERT\n".getBytes());
            tarEntry(tar, folder + "I_MY.INSERT", "EQU X TO 1\n".getBytes());
            tarEntry(tar, folder + "I_OTHER.INSERT", "EQU Y TO 1\n".getBytes());
        }
        Path work = Files.createDirectories(tmp.resolve("work"));

        String[] r = java(work, Collections.emptyMap(), "-Dtafj.home=" + home, "com.fendenor.tafj.PrepareUpdates",
                "-patchNo", "R20_TEST_01", "-patchSource", tmp.resolve("patch.tar").toString());
        assertEquals("0", r[0], r[1]);
        // The jar name ends with the running Java's feature release; on Java 17 it would be
        // R20_TEST_01_JAVA_17.
        String name = "R20_TEST_01_JAVA_" + Runtime.version().feature();
        // PrepareUpdates ran in work, so that is where it writes the patch jar.
        try (JarFile patch = new JarFile(work.resolve(name + ".jar").toFile())) {
            assertEquals(Arrays.asList(name + "/", name + "/I_MY.INSERT", name + "/R20_TEST_01", name + "/TEST.jar"), entries(patch));
            Path inner = tmp.resolve("TEST.jar");
            // The component jar is nested inside the patch jar, so it is copied out to a file
            // before JarFile can open it.
            try (InputStream in = patch.getInputStream(patch.getEntry(name + "/TEST.jar"))) {
                Files.copy(in, inner);
            }
            try (JarFile component = new JarFile(inner.toFile())) {
                assertTrue(entries(component).containsAll(Arrays.asList("com/fendenor/t24/HELLO_UPD_cl.class", "com/fendenor/t24/SUB_UPD_cl.class")),
                        entries(component).toString());
                // R20 is the prefix of the patch number R20_TEST_01.
                assertEquals("R20", component.getManifest().getMainAttributes().getValue("Specification-Version"));
            }
        }
    }

    @Test
    public void makeUpdateBuildsAnUpdateThatUpdaterInstalls() throws Exception {
        Path root = tmp.resolve("root");
        // MakeUpdate looks for the module's jar under ReleaseDir/lib of the TAFJ_ROOT folder
        // passed at 156.
        Path module = Files.createDirectories(root.resolve("ReleaseDir/lib")).resolve("tafj.jar");
        jar(module, "version.xml", shippedVersionXml());
        Files.createDirectories(root.resolve("TAFJBuild"));
        // The descriptor gives revision 0 on branch R20_ALL; the update is expected to be named
        // and described with revision 1 (158, 160).
        Files.write(root.resolve("TAFJBuild/tafj.xml"), Arrays.asList("<ivy-module version=\"2.0\">",
                "<info organisation=\"Fendenor\" module=\"FJ_tafj\" revision=\"0\" branch=\"R20_ALL\"/>",
                "<dependencies>", "</dependencies>", "</ivy-module>"));
        Path work = Files.createDirectories(tmp.resolve("work"));

        // TAFJ_ROOT reaches the tool through the environment, added on top of the variables the
        // child inherits.
        String[] r = java(work, Collections.singletonMap("TAFJ_ROOT", root.toString()), "com.fendenor.tafj.update.MakeUpdate", "-module", "tafj");
        assertEquals("0", r[0], r[1]);
        Path update = work.resolve("R20_FJ_tafj_1_ALL.jar");
        try (JarFile jar = new JarFile(update.toFile())) {
            assertTrue(read(jar, "R20_FJ_tafj_1_ALL/update.xml").contains("<library org=\"Fendenor\" name=\"FJ_tafj\" revision=\"1\""));
        }

        Path install = Files.createDirectories(tmp.resolve("install/lib"));
        // install is the lib folder, so its parent is the install path and the module must land at
        // lib/tafj.jar.
        r = java(tmp, Collections.emptyMap(), "-Dtafj.home=" + home(tmp.resolve("home")), "com.fendenor.tafj.updater.Updater",
                "-installpath", install.getParent().toString(), "-updatefile", update.toString());
        assertEquals("0", r[0], r[1]);
        assertArrayEquals(Files.readAllBytes(module), Files.readAllBytes(install.resolve("tafj.jar")));
        // The update's own descriptor must not be left in the install folder.
        assertFalse(Files.exists(install.getParent().resolve("update.xml")));
    }

    @Test
    public void updaterMakesTheFoldersOfTheFilesItInstalls() throws Exception {
        Path install = Files.createDirectories(tmp.resolve("install/lib")).getParent();
        // Both update names keep the R20_FJ_..._1_ALL form; the jar's module name itself contains
        // dots.
        Path jar = tmp.resolve("R20_FJ_com.fendenor.x_1_ALL.jar");
        // lib/plugins and ext (178) do not exist in the install folder, so Updater has to make
        // them.
        jar(jar, "R20_FJ_com.fendenor.x_1_ALL/lib/plugins/x.jar", "x");
        Path tar = tmp.resolve("R20_FJ_y_1_ALL.tar");
        try (TarOutputStream out = new TarOutputStream(new FileOutputStream(tar.toFile()))) {
            tarEntry(out, "R20_FJ_y_1_ALL/ext/y.jar", "y".getBytes());
        }

        // One Updater run per archive kind, jar and tar, against the same install folder.
        for (Path update : Arrays.asList(jar, tar)) {
            String[] r = java(tmp, Collections.emptyMap(), "-Dtafj.home=" + home(tmp.resolve("home")), "com.fendenor.tafj.updater.Updater",
                    "-installpath", install.toString(), "-updatefile", update.toString());
            assertEquals("0", r[0], r[1]);
        }
        assertEquals("x", new String(Files.readAllBytes(install.resolve("lib/plugins/x.jar"))));
        assertEquals("y", new String(Files.readAllBytes(install.resolve("ext/y.jar"))));
    }

    @Test
    public void versionListsTheVersionFilesOfTheHomesJars() throws Exception {
        Path home = tmp.resolve("tafjhome");
        Files.createDirectories(home.resolve("lib"));
        Files.createDirectories(home.resolve("ext/sub"));
        jar(home.resolve("lib/tafj.jar"), "version.xml", shippedVersionXml());
        // A second versioned jar in a nested ext folder, checking that the search goes below the
        // home's top folders.
        jar(home.resolve("ext/sub/other.jar"), "version.xml", "<dependency org=\"Fendenor\" branch=\"R20_ALL\" name=\"FJ_other\" rev=\"7\" />\n");
        // A jar without version.xml, which must not break the listing.
        jar(home.resolve("lib/plain.jar"), "x.txt", "no version");

        // The -branch value appears in the info line checked at 202, in place of the branch in the
        // shipped version.xml.
        String[] r = java(tmp, Collections.emptyMap(), "-Dtafj.home=" + home(tmp.resolve("home")), "com.fendenor.tafj.version.Version",
                "-tafjhome", home.toString(), "-branch", "R21_ALL");
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("<info organisation=\"Fendenor\" module=\"TAFJ\"  branch=\"R21_ALL\"/>"), r[1]);
        assertTrue(r[1].contains(shippedVersionXml().trim()), r[1]);
        assertTrue(r[1].contains("name=\"FJ_other\" rev=\"7\""), r[1]);
    }

    @Test
    public void t24UpdaterInstallsTheUpdateThroughTheInstaller() throws Exception {
        Path home = home(tmp.resolve("home"));
        // Appends a precompile directory setting to the copied properties; home copies the file
        // only once, so the append survives.
        Files.write(home.resolve("conf/tafj.properties"), Arrays.asList("temn.tafj.directory.precompile = " + tmp.resolve("T24.jar")),
                java.nio.file.StandardOpenOption.APPEND);
        Path install = Files.createDirectories(tmp.resolve("install"));
        Path module = tmp.resolve("AA_Module.jar");
        jar(module, "x.txt", "module");
        // The update tar is put in the install path and named at 221 by its bare file name.
        try (TarOutputStream tar = new TarOutputStream(new FileOutputStream(install.resolve("R20_AA_01_02_LINUX.tar").toFile()))) {
            tarEntry(tar, "R20_AA_01_02_LINUX/AA_Module.jar", Files.readAllBytes(module));
            tarEntry(tar, "R20_AA_01_02_LINUX/Extensions/ext.txt", "ext".getBytes());
        }

        String[] r = java(tmp, Collections.emptyMap(), "-Dtafj.home=" + home, "com.fendenor.tafj.updater.T24Updater",
                "-installpath", install.toString(), "-updatefile", "R20_AA_01_02_LINUX.tar");
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("Success:Upgrade successful!"), r[1]);
        // Files land in updates/R20_AA_01_02, the tar's base name without the _LINUX suffix.
        assertArrayEquals(Files.readAllBytes(module), Files.readAllBytes(home.resolve("updates/R20_AA_01_02/AA_Module.jar")));
        assertTrue(Files.exists(home.resolve("updates/R20_AA_01_02/Extensions/ext.txt")));
        // After a successful run the unpacked folder is removed from the home.
        assertFalse(Files.exists(home.resolve("R20_AA_01_02_LINUX")));

        // a jar that cannot be copied fails the run and keeps the unpacked update
        Files.delete(home.resolve("updates/R20_AA_01_02/AA_Module.jar"));
        // A folder in place of the jar makes the copy fail, giving exit 1 at 233 with the unpacked
        // folder left in the home (234).
        Files.createDirectories(home.resolve("updates/R20_AA_01_02/AA_Module.jar"));
        r = java(tmp, Collections.emptyMap(), "-Dtafj.home=" + home, "com.fendenor.tafj.updater.T24Updater",
                "-installpath", install.toString(), "-updatefile", "R20_AA_01_02_LINUX.tar");
        assertEquals("1", r[0], r[1]);
        assertArrayEquals(Files.readAllBytes(module), Files.readAllBytes(home.resolve("R20_AA_01_02_LINUX/AA_Module.jar")));

        // an update the installer cannot unpack ends the run with its message
        r = java(tmp, Collections.emptyMap(), "-Dtafj.home=" + home, "com.fendenor.tafj.updater.T24Updater",
                "-installpath", install.toString(), "-updatefile", "R20_BB_01_02_LINUX.tar");
        assertEquals("1", r[0], r[1]);
        assertTrue(r[1].contains("Fail:Failed: T24.UPDATE.INSTALLER with msg: Fail:"), r[1]);
    }

    @Test
    public void jarItNamesEntriesFromTheFolderAndExtractMakesTheFoldersAJarLacks() throws Exception {
        Path dir = Files.createDirectories(tmp.resolve("upd/lib"));
        Files.write(dir.resolve("a.txt"), "a".getBytes());
        Path jar = tmp.resolve("upd.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
            // jarIt names the entries starting with the given folder's own name and writes an
            // entry for each folder as well.
            new JarUtilities().jarIt(tmp.resolve("upd").toFile(), out);
        }
        try (JarFile jf = new JarFile(jar.toFile())) {
            // Not sorted: this is the order jarIt wrote the entries, folders before their
            // contents.
            assertEquals(Arrays.asList("upd/", "upd/lib/", "upd/lib/a.txt"), jf.stream().map(JarEntry::getName).collect(Collectors.toList()));
        }

        // a jar with no folder entries, as the compiler writes them
        Path flat = tmp.resolve("flat.jar");
        // The one entry sits in three folders that have no entries of their own, so Extract must
        // create them.
        jar(flat, "com/fendenor/t24/X_cl.class", "x");
        new JarUtilities(flat.toFile()).Extract(tmp.resolve("out").toFile());
        assertEquals("x", new String(Files.readAllBytes(tmp.resolve("out/com/fendenor/t24/X_cl.class"))));
    }

    @Test
    public void aPublishedComponentsJavadocJarWritesItsPages() throws Exception {
        Path jars = compiled.resolve("home/data/jars");
        // Run with -jar in the jars folder; the java helper then adds no -cp, so the jar must run
        // on its own manifest.
        String[] r = java(jars, Collections.emptyMap(), "-jar", jars.resolve("CC_Gamma.javadoc.jar").toString());
        assertEquals("0", r[0], r[1]);
        Path site = jars.resolve("CC_Gamma.javadoc");
        // The tool prints the path of the index page it wrote into CC_Gamma.javadoc beside the
        // jar.
        assertTrue(r[1].contains(site.resolve("index.html").toString()), r[1]);
        assertEquals(Arrays.asList("com.fendenor.t24.api.cc"), Files.readAllLines(site.resolve("package-list")));
        assertTrue(new String(Files.readAllBytes(site.resolve("com/fendenor/t24/api/cc/Gamma.html"))).contains("Adds two numbers"));
    }

    @Test
    public void javadocMergerMergesTwoJarsThatWebSiteGeneratorWrites() throws Exception {
        Path jars = compiled.resolve("home/data/jars");
        Path merged = tmp.resolve("merged/All.javadoc.jar");
        // Merges the javadoc jars of two compiled components into one jar in a folder that does
        // not exist yet.
        String[] r = java(tmp, Collections.emptyMap(), "com.fendenor.tafj.javadoc.JavadocMerger", "-merge",
                jars.resolve("CC_Gamma.javadoc.jar").toString(), jars.resolve("DD_Delta.javadoc.jar").toString(), "-o", merged.toString());
        assertEquals("0", r[0], r[1]);
        r = java(tmp, Collections.emptyMap(), "com.fendenor.tafj.javadoc.WebSiteGenerator", tmp.resolve("site").toString(), merged.toString());
        assertEquals("0", r[0], r[1]);
        // The site written from the merged jar lists the packages of both components.
        assertEquals(Arrays.asList("com.fendenor.t24.api.cc", "com.fendenor.t24.api.dd"), Files.readAllLines(tmp.resolve("site/package-list")));
    }

    @Test
    public void graphWizGeneratorDrawsTheEdgesOfTheComponentJars() throws Exception {
        Path jars = compiled.resolve("home/data/jars");
        // Reads the compiled components' jars and writes components.dot and modules.dot into their
        // parent folder, checked below.
        String[] r = java(tmp, Collections.emptyMap(), "com.fendenor.tafj.tools.GraphWizGenerator", jars.toString());
        assertEquals("0", r[0], r[1]);
        String components = new String(Files.readAllBytes(jars.getParent().resolve("components.dot")));
        // DD_Delta depends on CC_Gamma, so the edge must appear in that one direction only.
        assertTrue(components.contains("DD_Delta -> CC_Gamma;"), components);
        assertFalse(components.contains("CC_Gamma -> DD_Delta;"), components);
        assertTrue(new String(Files.readAllBytes(jars.getParent().resolve("modules.dot"))).contains("DD -> CC;"));
    }

    // ------------------------------------------------------------------------------------------

    /** A home holding the shipped conf/tafj.properties. */
    private static Path home(Path home) throws IOException {
        // Copies only when missing, so calling this again on the same folder keeps any lines a
        // test appended to the file.
        if (!Files.exists(home.resolve("conf/tafj.properties"))) {
            Files.createDirectories(home.resolve("conf"));
            // Resolved against the test JVM's working directory, the project root, where the
            // shipped home folder is.
            Files.copy(Paths.get("home/conf/tafj.properties"), home.resolve("conf/tafj.properties"));
        }
        // Absolute because the path is passed to JVMs that run in other working folders.
        return home.toAbsolutePath();
    }

    /** Runs java ARGS (JVM options, then the main class or -jar, then its arguments) in dir; returns {exit code, output}. */
    private static String[] java(Path dir, Map<String, String> env, String... args) throws Exception {
        // The child uses the java launcher of the running JVM, so it runs the same Java release
        // the test runs on.
        List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString()));
        // With -jar the jar's manifest decides the classpath, so the test classpath is passed only
        // for a main class.
        if (!args[0].equals("-jar")) {
            cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path")));
        }
        cmd.addAll(Arrays.asList(args));
        // Error output is merged into standard output, so r[1] holds both and failure messages can
        // be checked there.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
        pb.environment().putAll(env);
        Process p = pb.start();
        // The output is read to its end before waiting, so a child that writes much cannot block
        // on a full pipe while the test waits for it.
        byte[] out = p.getInputStream().readAllBytes();
        // Fails the test if the child has not ended within five minutes after its output closed.
        assertTrue(p.waitFor(5, TimeUnit.MINUTES));
        // The exit code is returned as text, so tests compare it with "0" or "1".
        return new String[] { String.valueOf(p.exitValue()), new String(out, StandardCharsets.UTF_8) };
    }

    private static String shippedVersionXml() throws IOException {
        // version.xml from the test classpath, the shipped version file the tool tests expect to
        // find in jars.
        try (InputStream in = PackagingToolsTest.class.getResourceAsStream("/version.xml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Writes a jar with exactly one entry and no manifest, replacing any file already at that
     * path.
     */
    private static void jar(Path jar, String entry, String content) throws IOException {
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
            out.putNextEntry(new JarEntry(entry));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void tarEntry(TarOutputStream tar, String name, byte[] content) throws IOException {
        TarEntry e = new TarEntry(name);
        // The tar header records the size, so it must be set before the entry is started, and
        // exactly that many bytes are written.
        e.setSize(content.length);
        tar.putNextEntry(e);
        tar.write(content);
        tar.closeEntry();
    }

    /**
     * Sorted, so comparisons do not depend on the order in which a tool wrote its entries.
     */
    private static List<String> entries(JarFile jar) {
        return jar.stream().map(JarEntry::getName).sorted().collect(Collectors.toList());
    }

    private static String read(JarFile jar, String entry) throws IOException {
        try (InputStream in = jar.getInputStream(jar.getEntry(entry))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static List<String> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            // File names only, sorted, so the check at 72 does not depend on the order the file
            // system lists them.
            return s.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }
}
