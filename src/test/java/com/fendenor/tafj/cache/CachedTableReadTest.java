package com.fendenor.tafj.cache;

import com.fendenor.tafj.ProjectJvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A table cached by the runtime as a user sets it up: a copy of the shipped home with external
 * caching switched on (local provider, conf/cache/caching.properties) and the table given the
 * "Tables" cache in TAFJ_CACHE. The program (src/test/resources/cache/CACHED.TABLE.READ.b), compiled by
 * tcompile and run by trun, reads a record, empties the table in the database with CLEAR-FILE, and
 * reads the record again: the second read can only come from the cache.
 */
class CachedTableReadTest {

    private static final Path SOURCES = Paths.get("src/test/resources/cache");

    @TempDir
    Path home;

    private String[] run(String mainClass, String... args) throws Exception {
        return ProjectJvm.run(home, mainClass, args);
    }

    @Test
    void secondReadOfACachedTableComesFromTheCache() throws Exception {
        Path conf = Files.createDirectories(home.resolve("conf/cache"));
        Files.copy(Paths.get("home/conf/cache/caching.properties"), conf.resolve("caching.properties"));
        Files.copy(Paths.get("home/conf/tafj.properties"), home.resolve("conf/tafj.properties"));
        // The leading newline puts the setting on a line of its own even if the copied file lacks
        // a final newline.
        Files.write(home.resolve("conf/tafj.properties"), "\ntemn.tafj.runtime.use.external.caching = true\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);

        // The program must be compiled into the home before trun can run it.
        String[] r = run("com.fendenor.tafj.compiler.tcompile", "-mavenbuild", SOURCES.toAbsolutePath().toString());
        assertEquals("0", r[0], r[1]);
        // The first run happens before the table has a cache and must report CREATED. Its exit
        // code is not checked.
        r = run("com.fendenor.tafj.runtime.trun", "CACHED.TABLE.READ");
        assertTrue(r[1].contains("CREATED"), r[1]);

        // This is the home's own H2 database. AUTO_SERVER lets this test open it alongside the
        // trun processes.
        String url = "jdbc:h2:" + home.toAbsolutePath() + "/data/db/tafj;AUTO_SERVER=TRUE";
        // The table is given the "Tables" cache only after the first run. The second run is
        // therefore the first to cache it.
        try (Connection con = DriverManager.getConnection(url, "tafj", "tafj");
                PreparedStatement ps = con.prepareStatement("INSERT INTO TAFJ_CACHE (RECID, CACHENAME) VALUES (?, ?)")) {
            ps.setString(1, "F.CACHED");
            ps.setString(2, "Tables");
            ps.executeUpdate();
        }

        r = run("com.fendenor.tafj.runtime.trun", "CACHED.TABLE.READ");
        assertEquals("0", r[0], r[1]);
        // Both reads print SMITH although CLEAR-FILE empties the table between them, as the check
        // below confirms.
        assertTrue(r[1].contains("FIRST SMITH\nSECOND SMITH\n"), r[1]);
        try (Connection con = DriverManager.getConnection(url, "tafj", "tafj");
                ResultSet rs = con.createStatement().executeQuery("SELECT RECID FROM F_CACHED")) {
            assertFalse(rs.next(), "CLEAR-FILE emptied the table in the database");
        }
    }
}
